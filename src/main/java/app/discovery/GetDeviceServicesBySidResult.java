/*
 * Wraps the DeviceServiceList returned by getDeviceServicesBySid for transport over a Thrift
 * protocol. The value travels as field 0, the slot Thrift uses for a method's return value. read
 * accepts that field only with struct type and skips any other field, and write omits it when
 * success is null.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetDeviceServicesBySidResult implements Serializable {
    public DeviceServiceList success;
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id != 0 || field.type != TType.STRUCT) {
                TProtocolUtil.skip(iprot, field.type);
            } else {
                // A new DeviceServiceList is created for each matching field and then filled by
                // its own read from the current stream position.
                this.success = new DeviceServiceList();
                this.success.read(iprot);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getDeviceServicesBySid_result"));
        if (this.success != null) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            this.success.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
