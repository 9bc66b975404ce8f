/*
 * Decodes and encodes the reply to getDevice, which DiscoveryServiceClient.getDevice reads after a
 * matching reply header. The only field kept is id 0, holding a DeviceInfo struct. Fields with
 * other ids, or a field 0 of another type, are skipped, which leaves success null and makes the
 * client throw MISSING_RESULT.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetDeviceResult implements Serializable {
    private static final TField successField = new TField("success", TType.STRUCT, (short) 0);
    public DeviceInfo success;

    public void read(TProtocol prot) throws TException {
        prot.readStructBegin();
        while (true) {
            TField field = prot.readFieldBegin();
            if (field.type != TType.STOP) {
                switch (field.id) {
                    case 0:
                        // Skipping a mistyped field 0 consumes its bytes, so the loop can still
                        // reach the STOP marker.
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(prot, field.type);
                            break;
                        } else {
                            this.success = new DeviceInfo();
                            this.success.read(prot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(prot, field.type);
                        break;
                }
                prot.readFieldEnd();
            } else {
                prot.readStructEnd();
                return;
            }
        }
    }

    public void write(TProtocol prot) throws TException {
        prot.writeStructBegin(new TStruct("getDevice_result"));
        // When success is null only the STOP marker is written, giving an empty result struct.
        if (this.success != null) {
            prot.writeFieldBegin(successField);
            this.success.write(prot);
            prot.writeFieldEnd();
        }
        prot.writeFieldStop();
        prot.writeStructEnd();
    }
}
