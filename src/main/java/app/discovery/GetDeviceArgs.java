/*
 * Holds the uuid argument of a device lookup and moves it to and from a Thrift protocol. write
 * emits field 1 and then the STOP marker, and read accepts that same layout while skipping unknown
 * fields.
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
 * Arguments of getDevice: the uuid as field 1.
 */
public final class GetDeviceArgs implements Serializable {
    /**
     * Filled either by the one-argument constructor or by read; read overwrites it only when a
     * STRING field with id 1 appears.
     */
    public String uuid;
    private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short) 1);

    public GetDeviceArgs() {
    }

    public GetDeviceArgs(String uuid) {
        this.uuid = uuid;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.STRING) {
                this.uuid = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getDevice_args"));
        // Field 1 is emitted with type STRING, the same id and type that read matches, so a uuid
        // written here reads back into the uuid member.
        oprot.writeFieldBegin(UUID_FIELD_DESC);
        oprot.writeString(this.uuid);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
