package app.discovery;

/**
 * Reads a call, passes it to the {@link DiscoveryService} and writes the reply.
 * Message type 2 is a reply, 3 an exception.
 */
public class DiscoveryProcessor<I extends DiscoveryService> implements u8.i_2 {

    private DiscoveryService service;

    public DiscoveryProcessor(DiscoveryService iface) {
        service = (DiscoveryService) iface;
    }

    @Override
    public boolean a(v8.i_2 iprot, v8.i_2 oprot) throws u8.h_2 {
        return dispatch(iprot, oprot, null);
    }

    /**
     * A non-null message means the header has already been read by the caller; otherwise it is
     * read here. The call name selects the branch, and seqid is echoed in the reply so the caller
     * can match it.
     */
    public boolean dispatch(v8.i_2 iprot, v8.i_2 oprot, v8.h_2 message) throws u8.h_2 {
        v8.h_2       msg = null;

        if (message == null) {
            msg = iprot.o();
        } else {
            msg = message;
        }

        int   seqid       = msg.c;
        v8.i_2    iprot2      = iprot;
        v8.i_2    oprot2      = oprot;

        // Each branch follows the same order: read the args, end the message, call the service,
        // write a type-2 reply with the same name and seqid, then flush the transport. Moving the
        // service call before the input ends would leave the input stream mid-message if the call
        // throws.
        try {
            if (msg.a.equals("getFullDeviceInfo")) {
                GetFullDeviceInfoArgs args = new GetFullDeviceInfoArgs();
                args.read(iprot2);
                iprot2.p();
                GetFullDeviceInfoResult result = new GetFullDeviceInfoResult();
                result.success = service.getFullDeviceInfo();
                oprot2.H(new v8.h_2("getFullDeviceInfo", (byte) 2, seqid));
                result.write(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            } else if (msg.a.equals("registerUserListener")) {
                RegisterUserListenerArgs args = new RegisterUserListenerArgs();
                args.read(iprot2);
                iprot2.p();
                RegisterUserListenerResult result = new RegisterUserListenerResult();
                // Void calls still send an empty result struct, so the caller knows they finished.
                service.registerUserListener(args.listener, args.flag);
                oprot2.H(new v8.h_2("registerUserListener", (byte) 2, seqid));
                result.write(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            } else if (msg.a.equals("deregisterUserListener")) {
                DeregisterUserListenerArgs args = new DeregisterUserListenerArgs();
                args.read(iprot2);
                iprot2.p();
                DeregisterUserListenerResult result = new DeregisterUserListenerResult();
                service.deregisterUserListener(args.listener);
                oprot2.H(new v8.h_2("deregisterUserListener", (byte) 2, seqid));
                result.write(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            } else if (msg.a.equals("getCurrentUserInfo")) {
                GetCurrentUserInfoArgs args = new GetCurrentUserInfoArgs();
                args.read(iprot2);
                iprot2.p();
                GetCurrentUserInfoResult result = new GetCurrentUserInfoResult();
                result.success = service.getCurrentUserInfo(args.flag);
                oprot2.H(new v8.h_2("getCurrentUserInfo", (byte) 2, seqid));
                result.write(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            } else if (msg.a.equals("getLocalService")) {
                GetLocalServiceArgs args = new GetLocalServiceArgs();
                args.read(iprot2);
                iprot2.p();
                GetLocalServiceResult result = new GetLocalServiceResult();
                result.success = service.getLocalService(args.sid);
                oprot2.H(new v8.h_2("getLocalService", (byte) 2, seqid));
                result.write(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            } else if (msg.a.equals("getDeviceServices")) {
                GetDeviceServicesArgs args = new GetDeviceServicesArgs();
                args.read(iprot2);
                iprot2.p();
                GetDeviceServicesResult result = new GetDeviceServicesResult();
                result.success = service.getDeviceServices();
                oprot2.H(new v8.h_2("getDeviceServices", (byte) 2, seqid));
                result.write(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            } else if (msg.a.equals("exchangeDeviceServices")) {
                ExchangeDeviceServicesArgs args = new ExchangeDeviceServicesArgs();
                args.read(iprot2);
                iprot2.p();
                ExchangeDeviceServicesResult result = new ExchangeDeviceServicesResult();
                result.success = service.exchangeDeviceServices(args.deviceServices, args.explorerId);
                oprot2.H(new v8.h_2("exchangeDeviceServices", (byte) 2, seqid));
                result.write(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            } else if (msg.a.equals("getDeviceServicesBySid")) {
                GetDeviceServicesBySidArgs args = new GetDeviceServicesBySidArgs();
                args.read(iprot2);
                iprot2.p();
                GetDeviceServicesBySidResult result = new GetDeviceServicesBySidResult();
                result.success = service.getDeviceServicesBySid(args.sid);
                oprot2.H(new v8.h_2("getDeviceServicesBySid", (byte) 2, seqid));
                result.write(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            } else if (msg.a.equals("remoteServicesFound")) {
                RemoteServicesFoundArgs args = new RemoteServicesFoundArgs();
                args.read(iprot2);
                iprot2.p();
                RemoteServicesFoundResult result = new RemoteServicesFoundResult();
                service.remoteServicesFound(args.deviceInfo, args.services, args.explorerId);
                oprot2.H(new v8.h_2("remoteServicesFound", (byte) 2, seqid));
                result.write(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            } else if (msg.a.equals("remoteServicesLost")) {
                RemoteServicesLostArgs args = new RemoteServicesLostArgs();
                args.read(iprot2);
                iprot2.p();
                RemoteServicesLostResult result = new RemoteServicesLostResult();
                service.remoteServicesLost(args.deviceInfo, args.services, args.explorerId);
                oprot2.H(new v8.h_2("remoteServicesLost", (byte) 2, seqid));
                result.write(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            } else if (msg.a.equals("getDataExporterFor")) {
                GetDataExporterForArgs args = new GetDataExporterForArgs();
                args.read(iprot2);
                iprot2.p();
                GetDataExporterForResult result = new GetDataExporterForResult();
                result.success = service.getDataExporterFor(args.id);
                oprot2.H(new v8.h_2("getDataExporterFor", (byte) 2, seqid));
                result.write(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            } else {
                // skip the unknown call's argument struct
                v8.l_2.a(iprot2, (byte) 12);
                iprot2.p();
                u8.c_2 x = new u8.c_2(1, "Invalid method name: '" + msg.a + "'");
                oprot2.H(new v8.h_2(msg.a, (byte) 3, msg.c));
                x.b(oprot2);
                oprot2.I();
                oprot2.a().c();
                return true;
            }
        } catch (v8.j_2 e) {
            iprot2.p();
            u8.c_2 x = new u8.c_2(7, e.getMessage());
            // msg.a is used for the reply name because the call name is known even when decoding
            // failed.
            oprot2.H(new v8.h_2(msg.a, (byte) 3, seqid));
            x.b(oprot2);
            oprot2.I();
            oprot2.a().c();
            return false;
        }
    }
}
