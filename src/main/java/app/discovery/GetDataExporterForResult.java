/*
 * Holds the reply of a getDataExporterFor call, whose single value is a RegistrarListener carried
 * as struct field 0. read walks the fields until STOP, keeping field 0 only when it arrives as a
 * struct and skipping everything else, so a reply without it leaves success null. write emits the
 * same layout, omitting the field when success is null.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetDataExporterForResult implements Serializable {
    /**
     * Field id 0 is where Thrift places a call's return value in its result struct.
     */
    private static final TField successField = new TField("success", TType.STRUCT, (short) 0);
    public RegistrarListener success;

    public void read(TProtocol prot) throws TException {
        prot.readStructBegin();
        while (true) {
            TField field = prot.readFieldBegin();
            if (field.type != TType.STOP) {
                switch (field.id) {
                    case 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(prot, field.type);
                            break;
                        } else {
                            // A fresh listener is created on each read, so a repeated field 0
                            // replaces any earlier value.
                            this.success = new RegistrarListener();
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
        prot.writeStructBegin(new TStruct("getDataExporterFor_result"));
        if (this.success != null) {
            prot.writeFieldBegin(successField);
            this.success.write(prot);
            prot.writeFieldEnd();
        }
        prot.writeFieldStop();
        prot.writeStructEnd();
    }
}
