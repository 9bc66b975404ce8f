/*
 * Serves the ServiceFilterHandler calls over Thrift. dispatch takes a message header, either
 * passed in or read from the input, decodes the named call's filter map and listener and passes
 * them to the handler. Unknown names and protocol errors are answered with a TApplicationException
 * carrying the request's seqid.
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
 * Reads a call, passes it to the {@link ServiceFilterHandler} and writes the reply.
 * addServiceFilter and removeServiceFilter are one-way; only refresh is answered.
 * Message type 2 is a reply, 3 an exception.
 */
public class ServiceFilterProcessor<I extends ServiceFilterHandler> implements TProcessor {

    /**
     * Receives every decoded call; set once by the constructor.
     */
    private ServiceFilterHandler filterHandler;

    public ServiceFilterProcessor(ServiceFilterHandler iface) {
        filterHandler = iface;
    }

    @Override
    public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
        return dispatch(iprot, oprot, null);
    }

    public boolean dispatch(TProtocol iprot, TProtocol oprot, TMessage message) throws TException {
        // A caller that has already read the header passes it in; otherwise it is read here,
        // outside the try, so a failed header read propagates uncaught.
        TMessage msg = message;
        if (msg == null) {
            msg = iprot.readMessageBegin();
        }

        int seqid = msg.seqid;

        try {
            if (msg.name.equals("addServiceFilter")) {
                AddServiceFilterArgs args = new AddServiceFilterArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                filterHandler.addServiceFilter(args.filter, args.callback);
                // Nothing is written or flushed, so the client must not wait for a reply; seqid
                // goes unused on this path.
                return true;
            } else if (msg.name.equals("removeServiceFilter")) {
                RemoveServiceFilterArgs args = new RemoveServiceFilterArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                filterHandler.removeServiceFilter(args.filter, args.callback);
                return true;
            } else if (msg.name.equals("refresh")) {
                // refresh shares its argument layout with removeServiceFilter, so the same decoder
                // reads it.
                RemoveServiceFilterArgs args = new RemoveServiceFilterArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                RefreshResult result = new RefreshResult();
                result.success = filterHandler.refresh(args.filter, args.callback);
                // Without this the RefreshResult would omit its boolean and the reply would carry
                // no result.
                result.isSet[0] = true;
                oprot.writeMessageBegin(new TMessage("refresh", TMessageType.REPLY, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else {
                // skip the unknown call's argument struct
                TProtocolUtil.skip(iprot, TType.STRUCT);
                // The skipped arguments are closed off so the input is positioned at the next
                // message.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            }
        } catch (TProtocolException e) {
            // The message is ended before the error reply even though decoding stopped part-way.
            iprot.readMessageEnd();
            TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
            oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            // false tells the caller that the call could not be decoded, whereas the
            // unknown-method path returns true.
            return false;
        }
    }
}
