/*
 * Encodes and decodes the two arguments of exchangeDeviceServices: a DeviceServiceList as field 1
 * and an explorer id string as field 2. write emits only the non-null fields, followed by the stop
 * marker. read accepts fields in any order, fills those whose id and type match and skips the
 * rest. DiscoveryProcessor decodes a fresh instance per call and passes both fields to the
 * service.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class ExchangeDeviceServicesArgs implements Serializable {

    public ExchangeDeviceServicesArgs() { }

    /**
     * Fills both fields so the instance can be written directly; either may be null and is then
     * left out of the output.
     */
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

    private static final TField deviceServicesField = new TField("deviceServices", TType.STRUCT, DEVICESERVICES_FIELD_ID);
    private static final TField explorerIdField = new TField("explorerId", TType.STRING, EXPLORERID_FIELD_ID);

    /**
     * Fields missing from the input are not cleared, so on a new instance they stay null.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true)
        {
            TField field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id)
            {
                case DEVICESERVICES_FIELD_ID:
                    if (field.type == TType.STRUCT) {
                        // The nested list is decoded by DeviceServiceList itself from the same
                        // protocol.
                        this.deviceServices = new DeviceServiceList();
                        this.deviceServices.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case EXPLORERID_FIELD_ID:
                    // The string-type check guards readString; an explorer id sent as another type
                    // is skipped and explorerId keeps its value.
                    if (field.type == TType.STRING) {
                        this.explorerId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("exchangeDeviceServices_args");
        oprot.writeStructBegin(struct);

        // Because null fields are omitted, reading this output leaves the same fields null, so
        // null round-trips.
        if (this.deviceServices != null) {
            oprot.writeFieldBegin(deviceServicesField);
            this.deviceServices.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.explorerId != null) {
            oprot.writeFieldBegin(explorerIdField);
            oprot.writeString(this.explorerId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
