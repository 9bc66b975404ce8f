/*
 * Carries the uuid string argument of getConnectionInfo2 as field 1. write emits the uuid only
 * when set, then the stop marker. read loops over incoming fields, takes a string under id 1 and
 * skips everything else, including a uuid sent under a different type.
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
 * Arguments of the getConnectionInfo2 call.
 */
public final class GetConnectionInfo2Args implements Serializable {

    public GetConnectionInfo2Args() { }

    /**
     * Sets uuid for a caller that will write this struct; a null uuid is later omitted.
     */
    public GetConnectionInfo2Args(
            String uuid) {
        this();
        this.uuid = uuid;
    }

    public String uuid;
    public static final byte UUID_FIELD_ID = 1;

    private static final TField uuidField = new TField("uuid", TType.STRING, UUID_FIELD_ID);

    /**
     * Nothing is cleared first, so a uuid missing from the input leaves the field at its previous
     * value.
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
                case UUID_FIELD_ID:
                    if (field.type == TType.STRING) {
                        this.uuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped by wire type, so a sender with extra fields still
                    // decodes.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("getConnectionInfo2_args");
        oprot.writeStructBegin(struct);

        if (this.uuid != null) {
            oprot.writeFieldBegin(uuidField);
            oprot.writeString(this.uuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
