/*
 * Empty reply body of searchAll: write sends just the stop marker, and read drops any fields until
 * that marker, so a result carrying extra fields still decodes.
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
 * Result of the searchAll call.
 */
public final class SearchAllResult implements Serializable {

    public SearchAllResult() { }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true)
        {
            TField field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            // Skips each field whole by its wire type before ending it.
            TProtocolUtil.skip(iprot, field.type);
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("searchAll_result");
        oprot.writeStructBegin(struct);

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
