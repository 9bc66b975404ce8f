/*
 * Carries the sid string for the getDeviceServicesBySid call across a Thrift protocol. read loops
 * over field headers until STOP, stores field 1 when it is a string and skips everything else.
 * write emits sid as field 1 only when it is non-null, followed by the STOP marker.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetDeviceServicesBySidArgs implements Serializable {
    public String sid;
    private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);

    public GetDeviceServicesBySidArgs() {
    }

    public GetDeviceServicesBySidArgs(String sid) {
        this.sid = sid;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id != 1 || field.type != TType.STRING) {
                TProtocolUtil.skip(iprot, field.type);
            } else {
                // If field 1 appears twice, the later value overwrites the earlier one.
                this.sid = iprot.readString();
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getDeviceServicesBySid_args"));
        // A null sid produces a struct holding only the STOP marker, and reading that back leaves
        // sid null.
        if (this.sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
