/*
 * Reply body of refresh, carrying a boolean as field 0; it only writes and is used by
 * ServiceFilterProcessor.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class RefreshResult implements Serializable {

    public RefreshResult() {
    }

    public boolean success;
    public static final byte SUCCESS_FIELD_ID = 0;
    /**
     * A primitive boolean cannot be null, so isSet[0] records whether success holds a value; it
     * has package access so the processor can set it.
     */
    boolean[] isSet = new boolean[1];

    private static final TField successField = new TField("success", TType.BOOL, SUCCESS_FIELD_ID);

    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("refresh_result");
        oprot.writeStructBegin(struct);

        // Without the flag the field is left out and the reply carries no refresh result.
        if (this.isSet[0]) {
            oprot.writeFieldBegin(successField);
            oprot.writeBool(this.success);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
