package app.discovery;

import java.io.Serializable;

/**
 * Arguments for exchangeDeviceServices: the device service list in field 1 and the explorer id in
 * field 2.
 */
public final class ExchangeDeviceServicesArgs implements Serializable {

    public ExchangeDeviceServicesArgs() { }

    public ExchangeDeviceServicesArgs(
            DeviceServiceList deviceServices,
            String explorerId) {
        this();
        this.deviceServices = deviceServices;
        this.explorerId = explorerId;
    }

    public DeviceServiceList deviceServices;
    public static final byte DEVICESERVICES_FIELD_ID = 1;
    public String explorerId;
    public static final byte EXPLORERID_FIELD_ID = 2;

    private static final v8.d_2 deviceServicesField = new v8.d_2("deviceServices", (byte) 12, DEVICESERVICES_FIELD_ID);
    private static final v8.d_2 explorerIdField = new v8.d_2("explorerId", (byte) 11, EXPLORERID_FIELD_ID);

    /**
     * Fields are filled only when the id and the type match (12 for the struct, 11 for the
     * string). A missing field stays null and is passed to the service as null.
     */
    public void read(v8.i_2 iprot) throws u8.h_2 {
        iprot.t();

        while (true)
        {
            v8.d_2 field = iprot.f();
            // type 0 marks the end of the struct
            if (field.a == 0) {
                break;
            }
            switch (field.b)
            {
                case DEVICESERVICES_FIELD_ID:
                    if (field.a == 12) {
                        this.deviceServices = new DeviceServiceList();
                        this.deviceServices.read(iprot);
                    } else {
                        v8.l_2.a(iprot, field.a);
                    }
                    break;
                case EXPLORERID_FIELD_ID:
                    if (field.a == 11) {
                        this.explorerId = iprot.s();
                    } else {
                        v8.l_2.a(iprot, field.a);
                    }
                    break;
                default:
                    v8.l_2.a(iprot, field.a);
                    break;
            }
            iprot.g();
        }
        iprot.u();
    }

    public void write(v8.i_2 oprot) throws u8.h_2 {
        v8.n_2 struct = new v8.n_2("exchangeDeviceServices_args");
        oprot.K(struct);

        // Each field is written only when it is non-null, so the reader sees a missing field as
        // null.
        if (this.deviceServices != null) {
            oprot.x(deviceServicesField);
            this.deviceServices.write(oprot);
            oprot.y();
        }
        if (this.explorerId != null) {
            oprot.x(explorerIdField);
            oprot.J(this.explorerId);
            oprot.y();
        }
        oprot.z();
        oprot.L();
    }

}
