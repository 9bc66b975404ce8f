/*
 * Turns one incoming Thrift call into a call on a DiscoveryService2 handler and writes the reply.
 * dispatch reads the message header unless one is supplied, then picks a branch by method name.
 * Each branch reads that method's argument struct, closes the incoming message, invokes the
 * handler, and writes a REPLY carrying the result struct under the same sequence id. Unknown names
 * get an EXCEPTION reply instead, and a caught protocol error is reported the same way. Beyond the
 * handler the processor keeps no state, and each message is handled from read through flush before
 * dispatch returns.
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
import org.apache.thrift.transport.TTransport;

/**
 * Implements Thrift's TProcessor, so a server can hand it an input and an output protocol for each
 * request.
 */
public class ServiceProcessor<I extends DiscoveryService2> implements TProcessor {
    /**
     * Receives every decoded call; it is set once in the constructor and never reassigned in this
     * class.
     */
    private DiscoveryService2 handler;

    public ServiceProcessor(DiscoveryService2 iface) {
        this.handler = iface;
    }

    @Override
    public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
        return dispatch(iprot, oprot, null);
    }

    /**
     * Handles one message. It returns true after a normal or unknown-method reply and false after
     * a protocol error has been reported. Pass message when its header was already read from
     * iprot; otherwise pass null.
     */
    public boolean dispatch(TProtocol iprot, TProtocol oprot, TMessage message) throws TException {
        TMessage msg = message;
        if (message == null) {
            // readMessageBegin consumes the name, type and seqid header. The message type is not
            // checked here, so any type is dispatched by name alone.
            msg = iprot.readMessageBegin();
        }
        // The sequence id is echoed in every reply so the client can pair the response with its
        // request.
        int seqid = msg.seqid;
        try {
            // Assigned in every branch, so exactly one flush happens below, whichever method
            // matched.
            TTransport transport;
            // Names are compared exactly and case-sensitively. A name that matches none of the
            // branches falls through to the unknown-method reply at the end.
            if (msg.name.equals("registerService")) {
                RegisterServiceArgs args = new RegisterServiceArgs();
                args.read(iprot);
                // The arguments are fully read and readMessageEnd is called before the handler
                // runs, so the input is positioned past this request whatever the handler does.
                iprot.readMessageEnd();
                RegisterServiceResult result = new RegisterServiceResult();
                // Methods with a return value store it in result.success, and the result struct
                // writes that value as field 0.
                result.success = this.handler.registerService(args.sd, args.explorerIds);
                oprot.writeMessageBegin(new TMessage("registerService", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("deregisterService")) {
                DeregisterServiceArgs args = new DeregisterServiceArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                DeregisterServiceResult result = new DeregisterServiceResult();
                // For methods without a return value nothing is assigned to result. A REPLY is
                // still written with the seqid so the call gets an answer.
                this.handler.deregisterService(args.sd);
                oprot.writeMessageBegin(new TMessage("deregisterService", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("registerCallback")) {
                RegisterCallbackArgs args = new RegisterCallbackArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                RegisterCallbackResult result = new RegisterCallbackResult();
                // The five arguments are passed by position in the order name, type, port,
                // priority, weight; reordering them here changes which value the handler receives.
                result.success = this.handler.registerCallback(args.name, args.type, args.port, args.priority, args.weight);
                oprot.writeMessageBegin(new TMessage("registerCallback", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("deregisterCallback")) {
                DeregisterCallbackArgs args = new DeregisterCallbackArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                DeregisterCallbackResult result = new DeregisterCallbackResult();
                this.handler.deregisterCallback(args.listener);
                oprot.writeMessageBegin(new TMessage("deregisterCallback", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("getLocalRegisteredServices")) {
                // Methods without parameters still read their argument struct, so its bytes are
                // consumed before readMessageEnd.
                new GetLocalRegisteredServicesArgs().read(iprot);
                iprot.readMessageEnd();
                GetLocalRegisteredServicesResult result = new GetLocalRegisteredServicesResult();
                result.success = this.handler.getLocalRegisteredServices();
                oprot.writeMessageBegin(new TMessage("getLocalRegisteredServices", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("search")) {
                SearchArgs args = new SearchArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                SearchResult result = new SearchResult();
                this.handler.search(args.sd, args.explorerIds);
                oprot.writeMessageBegin(new TMessage("search", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("searchAll")) {
                SearchAllArgs args = new SearchAllArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                SearchAllResult result = new SearchAllResult();
                // searchAll takes the same sd and explorerIds as search, plus the accountOnly
                // flag, in that order.
                this.handler.searchAll(args.sd, args.explorerIds, args.accountOnly);
                oprot.writeMessageBegin(new TMessage("searchAll", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("cancelSearch")) {
                CancelSearchArgs args = new CancelSearchArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                CancelSearchResult result = new CancelSearchResult();
                this.handler.cancelSearch(args.explorerIds);
                oprot.writeMessageBegin(new TMessage("cancelSearch", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("addRegistrarListener")) {
                AddRegistrarListenerArgs args = new AddRegistrarListenerArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                AddRegistrarListenerResult result = new AddRegistrarListenerResult();
                this.handler.addRegistrarListener(args.listener);
                oprot.writeMessageBegin(new TMessage("addRegistrarListener", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("removeRegistrarListener")) {
                RemoveRegistrarListenerArgs args = new RemoveRegistrarListenerArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                RemoveRegistrarListenerResult result = new RemoveRegistrarListenerResult();
                this.handler.removeRegistrarListener(args.listener);
                oprot.writeMessageBegin(new TMessage("removeRegistrarListener", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("getKnownDevices")) {
                GetKnownDevicesArgs args = new GetKnownDevicesArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                GetKnownDevicesResult result = new GetKnownDevicesResult();
                result.success = this.handler.getKnownDevices(args.filter);
                oprot.writeMessageBegin(new TMessage("getKnownDevices", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("verifyConnectivity")) {
                VerifyConnectivityArgs args = new VerifyConnectivityArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                VerifyConnectivityResult result = new VerifyConnectivityResult();
                this.handler.verifyConnectivity(args.devices);
                oprot.writeMessageBegin(new TMessage("verifyConnectivity", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("getFilteredServices")) {
                GetFilteredServicesArgs args = new GetFilteredServicesArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                GetFilteredServicesResult result = new GetFilteredServicesResult();
                result.success = this.handler.getFilteredServices(args.filter);
                oprot.writeMessageBegin(new TMessage("getFilteredServices", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("getAllServices")) {
                new GetAllServicesArgs().read(iprot);
                iprot.readMessageEnd();
                GetAllServicesResult result = new GetAllServicesResult();
                result.success = this.handler.getAllServices();
                oprot.writeMessageBegin(new TMessage("getAllServices", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("getServicesByDevice")) {
                GetServicesByDeviceArgs args = new GetServicesByDeviceArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                GetServicesByDeviceResult result = new GetServicesByDeviceResult();
                result.success = this.handler.getServicesByDevice(args.device);
                oprot.writeMessageBegin(new TMessage("getServicesByDevice", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("getDevice")) {
                GetDeviceArgs args = new GetDeviceArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                GetDeviceResult result = new GetDeviceResult();
                result.success = this.handler.getDevice(args.uuid);
                oprot.writeMessageBegin(new TMessage("getDevice", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("getDevicesAndAllExplorerRoutes")) {
                new GetDevicesAndAllExplorerRoutesArgs().read(iprot);
                iprot.readMessageEnd();
                GetDevicesAndAllExplorerRoutesResult result = new GetDevicesAndAllExplorerRoutesResult();
                // This result class names its payload devices rather than success, but its write
                // still sends it as field 0.
                result.devices = this.handler.getDevicesAndAllExplorerRoutes();
                oprot.writeMessageBegin(new TMessage("getDevicesAndAllExplorerRoutes", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("getConnectionInfo")) {
                GetConnectionInfoArgs args = new GetConnectionInfoArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                GetConnectionInfoResult result = new GetConnectionInfoResult();
                result.success = this.handler.getConnectionInfo(args.uuid);
                oprot.writeMessageBegin(new TMessage("getConnectionInfo", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("getConnectionInfo2")) {
                GetConnectionInfo2Args args = new GetConnectionInfo2Args();
                args.read(iprot);
                iprot.readMessageEnd();
                GetConnectionInfo2Result result = new GetConnectionInfo2Result();
                result.success = this.handler.getConnectionInfo2(args.uuid);
                oprot.writeMessageBegin(new TMessage("getConnectionInfo2", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("clearDiscoveredCache")) {
                new ClearDiscoveredCacheArgs().read(iprot);
                iprot.readMessageEnd();
                ClearDiscoveredCacheResult result = new ClearDiscoveredCacheResult();
                this.handler.clearDiscoveredCache();
                oprot.writeMessageBegin(new TMessage("clearDiscoveredCache", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("getAvailableExplorers")) {
                new GetAvailableExplorersArgs().read(iprot);
                iprot.readMessageEnd();
                GetAvailableExplorersResult result = new GetAvailableExplorersResult();
                result.success = this.handler.getAvailableExplorers();
                oprot.writeMessageBegin(new TMessage("getAvailableExplorers", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("setDiscoverable")) {
                SetDiscoverableArgs args = new SetDiscoverableArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                SetDiscoverableResult result = new SetDiscoverableResult();
                this.handler.setDiscoverable(args.discoverable, args.mode, args.explorerIds);
                oprot.writeMessageBegin(new TMessage("setDiscoverable", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("registerDataExporter")) {
                RegisterDataExporterArgs args = new RegisterDataExporterArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                RegisterDataExporterResult result = new RegisterDataExporterResult();
                this.handler.registerDataExporter(args.sd, args.explorerIds);
                oprot.writeMessageBegin(new TMessage("registerDataExporter", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("deregisterDataExporter")) {
                DeregisterDataExporterArgs args = new DeregisterDataExporterArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                DeregisterDataExporterResult result = new DeregisterDataExporterResult();
                this.handler.deregisterDataExporter(args.sd);
                oprot.writeMessageBegin(new TMessage("deregisterDataExporter", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("whisperlinkConsumerInit")) {
                WhisperlinkConsumerInitArgs args = new WhisperlinkConsumerInitArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                WhisperlinkConsumerInitResult result = new WhisperlinkConsumerInitResult();
                this.handler.whisperlinkConsumerInit(args.consumerId);
                oprot.writeMessageBegin(new TMessage("whisperlinkConsumerInit", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else if (msg.name.equals("getAppId")) {
                GetAppIdArgs args = new GetAppIdArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                GetAppIdResult result = new GetAppIdResult();
                // Here the return value goes into result.appId, and the appId argument is handed
                // to the handler as read.
                result.appId = this.handler.getAppId(args.appId);
                oprot.writeMessageBegin(new TMessage("getAppId", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            } else {
                // Unknown method: skip the argument struct and reply with an exception message
                TProtocolUtil.skip(iprot, TType.STRUCT);
                // With no argument type known for this name, the whole argument struct is skipped
                // by type, so readMessageEnd lines up with the end of the message.
                iprot.readMessageEnd();
                // For a call named foo the reply text is Invalid method name: 'foo', sent as an
                // EXCEPTION message rather than a REPLY.
                TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                transport = oprot.getTransport();
            }
            // Flushing pushes the reply to the peer; on a buffered transport the response could
            // otherwise stay unsent.
            transport.flush();
            // True is returned for unknown methods too, since the exception reply was written and
            // flushed normally.
            return true;
        } catch (TProtocolException e) {
            // Malformed arguments: report a protocol error to the caller
            iprot.readMessageEnd();
            // Only TProtocolException is caught. Other exceptions from reading, from the handler
            // or from writing propagate to the caller without a reply from this method. The caught
            // exception's text becomes the message of a PROTOCOL_ERROR application exception.
            TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
            // The reply reuses msg.name and the seqid captured before the failure, so the client
            // can match the error to its call.
            oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            // False tells the caller that this request ended in a protocol error.
            return false;
        }
    }
}
