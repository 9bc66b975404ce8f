/*
 * Holds the string result of getAppId in field id 0, the id Thrift uses for a call's return value.
 * write sends the field only when appId is non-null. read takes it only when both id 0 and string
 * type match, and skips any other field.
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
 * Result of the getAppId call.
 */
public final class GetAppIdResult implements Serializable {

    public GetAppIdResult() { }

    public String appId;
    public static final byte SUCCESS_FIELD_ID = 0;

    private static final TField successField = new TField("success", TType.STRING, SUCCESS_FIELD_ID);

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true)
        {
            TField field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            // A single test takes the place of the switch used elsewhere since only one field is
            // known; a string under another id is still skipped.
            if (field.id == SUCCESS_FIELD_ID && field.type == TType.STRING) {
                appId = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("getAppId_result");
        oprot.writeStructBegin(struct);

        // A null appId sends an empty result, which read turns back into a null appId.
        if (this.appId != null) {
            oprot.writeFieldBegin(successField);
            oprot.writeString(this.appId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
