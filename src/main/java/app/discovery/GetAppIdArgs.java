/*
 * Holds the getAppId argument appId as Thrift field 1, a string. read assigns it only when both id
 * and type match. write always emits the field, because it has no null test.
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
 * Arguments of getAppId: the id as field 1.
 */
public final class GetAppIdArgs implements Serializable {
    /**
     * Left null, or at its earlier value, when read meets no string field 1.
     */
    public String appId;
    private static final TField APP_ID_FIELD_DESC = new TField("appId", TType.STRING, (short) 1);

    public GetAppIdArgs() {
    }

    public GetAppIdArgs(String appId) {
        this.appId = appId;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.STRING) {
                this.appId = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getAppId_args"));
        // Field 1 is written whatever appId holds, unlike the optional struct fields of the other
        // args classes.
        oprot.writeFieldBegin(APP_ID_FIELD_DESC);
        oprot.writeString(this.appId);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
