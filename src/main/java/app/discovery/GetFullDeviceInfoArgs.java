/*
 * Reads and discards the argument struct of a full-device-info request. Each field header up to
 * STOP is skipped by its type, leaving the protocol just after the struct's end.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of getFullDeviceInfo; it has no fields.
 */
public final class GetFullDeviceInfoArgs implements Serializable {
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else {
                // No field is kept, so even unexpected fields are consumed here rather than left
                // in the stream.
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }
}
