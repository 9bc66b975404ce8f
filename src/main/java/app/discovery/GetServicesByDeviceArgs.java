/*
 * Carries a DeviceInfo as the argument of a services-by-device query and converts it to and from a
 * Thrift protocol. write emits field 1 only when the device is set, and read fills a new
 * DeviceInfo only when a STRUCT field with id 1 arrives, so a null device comes back as null.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of getServicesByDevice: the device as field 1.
 */
public final class GetServicesByDeviceArgs implements Serializable {
    /**
     * Set by the constructor or by read; read discards any earlier value when a new field 1
     * appears.
     */
    public DeviceInfo device;
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);

    public GetServicesByDeviceArgs() {
    }

    public GetServicesByDeviceArgs(DeviceInfo device) {
        this.device = device;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                this.device = new DeviceInfo();
                this.device.read(iprot);
            } else {
                // A field 1 with a type other than STRUCT also lands here and is skipped, leaving
                // device unchanged.
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getServicesByDevice_args"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
