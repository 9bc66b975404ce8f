/*
 * Serves the DiscoveryService calls over Thrift: dispatch reads a message header, picks a branch
 * by call name, decodes that call's argument struct, invokes the matching service method and
 * writes a reply with the same sequence id. Every branch keeps the same order: read args, end the
 * incoming message, call the service, write the reply header, result struct and end, then flush.
 * Calls without a return value still send their empty result struct as the reply. An unknown name,
 * or a TProtocolException inside a branch, is answered with a TApplicationException message
 * instead.
 */
package app.discovery;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

/**
 * Reads a call, passes it to the {@link DiscoveryService} and writes the reply.
 * Message type 2 is a reply, 3 an exception.
 */
public class DiscoveryProcessor<I extends DiscoveryService> implements TProcessor {

    /**
     * Target of every decoded call; set once in the constructor and never replaced.
     */
    private DiscoveryService service;

    public DiscoveryProcessor(DiscoveryService iface) {
        service = iface;
    }

    /**
     * Entry point for the server loop: it passes no header, so dispatch reads it from the input.
     */
    @Override
    public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
        return dispatch(iprot, oprot, null);
    }

    /**
     * message lets a caller that has already read the header hand it over; with null the header is
     * read here. Returns true once a reply or exception has been written for the call, and false
     * after a protocol error.
     */
    public boolean dispatch(TProtocol iprot, TProtocol oprot, TMessage message) throws TException {
        TMessage       msg = null;

        if (message == null) {
            // This read sits outside the try, so a failure while reading the header propagates to
            // the caller and no exception reply is written.
            msg = iprot.readMessageBegin();
        } else {
            msg = message;
        }

        // Copied from the request into the reply header so the client can pair the reply with its
        // call; a call with seqid 7 gets a reply with seqid 7.
        int   seqid       = msg.seqid;

        try {
            if (msg.name.equals("getFullDeviceInfo")) {
                GetFullDeviceInfoArgs args = new GetFullDeviceInfoArgs();
                args.read(iprot);
                // The incoming message is finished before the service runs, so the input is fully
                // consumed even if the service call throws.
                iprot.readMessageEnd();
                GetFullDeviceInfoResult result = new GetFullDeviceInfoResult();
                // The service's return value becomes the result's success field, which
                // result.write encodes.
                result.success = service.getFullDeviceInfo();
                oprot.writeMessageBegin(new TMessage("getFullDeviceInfo", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                // Flushing pushes the buffered reply to the transport; without it the client could
                // wait on a reply that was never sent.
                oprot.getTransport().flush();
                return true;
            } else if (msg.name.equals("registerUserListener")) {
                RegisterUserListenerArgs args = new RegisterUserListenerArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                RegisterUserListenerResult result = new RegisterUserListenerResult();
                // Void call: the empty result is still written so the client gets a REPLY for this
                // seqid.
                service.registerUserListener(args.listener, args.localOnly);
                oprot.writeMessageBegin(new TMessage("registerUserListener", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if (msg.name.equals("deregisterUserListener")) {
                DeregisterUserListenerArgs args = new DeregisterUserListenerArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                DeregisterUserListenerResult result = new DeregisterUserListenerResult();
                // The listener is null here if the argument struct omitted it.
                service.deregisterUserListener(args.listener);
                oprot.writeMessageBegin(new TMessage("deregisterUserListener", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if (msg.name.equals("getCurrentUserInfo")) {
                GetCurrentUserInfoArgs args = new GetCurrentUserInfoArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                GetCurrentUserInfoResult result = new GetCurrentUserInfoResult();
                result.success = service.getCurrentUserInfo(args.sync);
                oprot.writeMessageBegin(new TMessage("getCurrentUserInfo", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if (msg.name.equals("getLocalService")) {
                GetLocalServiceArgs args = new GetLocalServiceArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                GetLocalServiceResult result = new GetLocalServiceResult();
                result.success = service.getLocalService(args.sid);
                oprot.writeMessageBegin(new TMessage("getLocalService", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if (msg.name.equals("getDeviceServices")) {
                GetDeviceServicesArgs args = new GetDeviceServicesArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                GetDeviceServicesResult result = new GetDeviceServicesResult();
                result.success = service.getDeviceServices();
                oprot.writeMessageBegin(new TMessage("getDeviceServices", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if (msg.name.equals("exchangeDeviceServices")) {
                ExchangeDeviceServicesArgs args = new ExchangeDeviceServicesArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                ExchangeDeviceServicesResult result = new ExchangeDeviceServicesResult();
                // A fresh args object leaves deviceServices and explorerId null when the call
                // omitted them, and they are passed on as such.
                result.success = service.exchangeDeviceServices(args.deviceServices, args.explorerId);
                oprot.writeMessageBegin(new TMessage("exchangeDeviceServices", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if (msg.name.equals("getDeviceServicesBySid")) {
                GetDeviceServicesBySidArgs args = new GetDeviceServicesBySidArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                GetDeviceServicesBySidResult result = new GetDeviceServicesBySidResult();
                result.success = service.getDeviceServicesBySid(args.sid);
                oprot.writeMessageBegin(new TMessage("getDeviceServicesBySid", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if (msg.name.equals("remoteServicesFound")) {
                RemoteServicesFoundArgs args = new RemoteServicesFoundArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                RemoteServicesFoundResult result = new RemoteServicesFoundResult();
                service.remoteServicesFound(args.deviceInfo, args.services, args.explorerId);
                oprot.writeMessageBegin(new TMessage("remoteServicesFound", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if (msg.name.equals("remoteServicesLost")) {
                RemoteServicesLostArgs args = new RemoteServicesLostArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                RemoteServicesLostResult result = new RemoteServicesLostResult();
                service.remoteServicesLost(args.deviceInfo, args.services, args.explorerId);
                oprot.writeMessageBegin(new TMessage("remoteServicesLost", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if (msg.name.equals("getDataExporterFor")) {
                GetDataExporterForArgs args = new GetDataExporterForArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                GetDataExporterForResult result = new GetDataExporterForResult();
                result.success = service.getDataExporterFor(args.id);
                oprot.writeMessageBegin(new TMessage("getDataExporterFor", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else {
                // skip the unknown call's argument struct
                TProtocolUtil.skip(iprot, TType.STRUCT);
                // After the unread arguments are skipped, the message is closed so the stream is
                // positioned at the next call.
                iprot.readMessageEnd();
                // The reply names the call, echoes its seqid and has type EXCEPTION, so the client
                // gets an application error for that call rather than waiting.
                TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // Returns true because the unknown call was fully consumed and answered, unlike
                // the protocol-error path below.
                return true;
            }
        } catch (TProtocolException e) {
            // Closes the incoming message even though the args read stopped part-way, before the
            // error is written.
            iprot.readMessageEnd();
            // The text of the failed decode's exception becomes the message of the PROTOCOL_ERROR
            // sent back.
            TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
            // msg.name is used for the reply name because the call name is known even when decoding
            // failed.
            oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            // false tells the caller that this call's input could not be decoded.
            return false;
        }
    }
}
