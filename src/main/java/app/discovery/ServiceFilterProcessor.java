package app.discovery;

/**
 * Reads a call, passes it to the {@link ServiceFilterHandler} and writes the reply.
 * addServiceFilter and removeServiceFilter are one-way; only refresh is answered.
 * Message type 2 is a reply, 3 an exception.
 */
public class ServiceFilterProcessor<I extends ServiceFilterHandler> implements u8.i_2 {

    private ServiceFilterHandler filterHandler;

    public ServiceFilterProcessor(ServiceFilterHandler iface) {
        filterHandler = iface;
    }

    @Override
    public boolean a(v8.i_2 iprot, v8.i_2 oprot) throws u8.h_2 {
        return dispatch(iprot, oprot, null);
    }

    /**
     * Same dispatch as DiscoveryProcessor, but addServiceFilter and removeServiceFilter write
     * nothing to oprot, so their callers must not wait for a reply.
     */
    public boolean dispatch(v8.i_2 iprot, v8.i_2 oprot, v8.h_2 message) throws u8.h_2 {
        v8.h_2 msg = message;
        if (msg == null) {
            msg = iprot.o();
        }

        int seqid = msg.c;

        try {
            if (msg.a.equals("addServiceFilter")) {
                AddServiceFilterArgs args = new AddServiceFilterArgs();
                args.read(iprot);
                iprot.p();
                filterHandler.addServiceFilter(args.filter, args.callback);
                return true;
            } else if (msg.a.equals("removeServiceFilter")) {
                RemoveServiceFilterRequest args = new RemoveServiceFilterRequest();
                args.read(iprot);
                iprot.p();
                filterHandler.removeServiceFilter(args.filter, args.callback);
                return true;
            } else if (msg.a.equals("refresh")) {
                // refresh carries the same filter-and-callback args as the add and remove calls,
                // so it reuses the RemoveServiceFilterArgs reader.
                RemoveServiceFilterArgs args = new RemoveServiceFilterArgs();
                args.read(iprot);
                iprot.p();
                RefreshResult result = new RefreshResult();
                result.success = filterHandler.refresh(args.filter, args.callback);
                // The success field is written only when this flag is set. Without it, a false
                // result would be left out of the reply entirely.
                result.isSet[0] = true;
                oprot.H(new v8.h_2("refresh", (byte) 2, seqid));
                result.write(oprot);
                oprot.I();
                oprot.a().c();
                return true;
            } else {
                // skip the unknown call's argument struct
                v8.l_2.a(iprot, (byte) 12);
                iprot.p();
                u8.c_2 x = new u8.c_2(1, "Invalid method name: '" + msg.a + "'");
                oprot.H(new v8.h_2(msg.a, (byte) 3, msg.c));
                x.b(oprot);
                oprot.I();
                oprot.a().c();
                return true;
            }
        } catch (v8.j_2 e) {
            // On a decoding error an exception reply is written even for the one-way calls, and
            // false is returned.
            iprot.p();
            u8.c_2 x = new u8.c_2(7, e.getMessage());
            oprot.H(new v8.h_2(msg.a, (byte) 3, seqid));
            x.b(oprot);
            oprot.I();
            oprot.a().c();
            return false;
        }
    }
}
