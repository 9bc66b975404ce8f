/*
 * Holds the ConnectionInfo returned by getConnectionInfo2 as struct field 0. When id 0 arrives
 * with struct type, read builds a new ConnectionInfo and lets it decode itself. write delegates to
 * that object's write when it is non-null. Other fields are skipped by type.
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
 * Result of the getConnectionInfo2 call.
 */
public final class GetConnectionInfo2Result implements Serializable {

    public GetConnectionInfo2Result() { }

    public ConnectionInfo success;
    public static final byte SUCCESS_FIELD_ID = 0;

    private static final TField successField = new TField("success", TType.STRUCT, SUCCESS_FIELD_ID);

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true)
        {
            TField field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == SUCCESS_FIELD_ID && field.type == TType.STRUCT) {
                // A fresh object is created on each matching field, so an earlier success value is
                // replaced rather than merged.
                this.success = new ConnectionInfo();
                this.success.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("getConnectionInfo2_result");
        oprot.writeStructBegin(struct);

        // A null success produces a struct with only the stop marker, which reads back as null.
        if (this.success != null) {
            oprot.writeFieldBegin(successField);
            this.success.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
