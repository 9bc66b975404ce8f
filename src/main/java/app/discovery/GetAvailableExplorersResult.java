/*
 * Holds the getAvailableExplorers return value, a list of strings, as field 0. write encodes it as
 * a list header with element type STRING and the element count, then each string. read accepts it
 * only when id 0 arrives with list type, and rebuilds an ArrayList of the stated length.
 */
package app.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Result of the getAvailableExplorers call.
 */
public final class GetAvailableExplorersResult implements Serializable {

    public GetAvailableExplorersResult() { }

    public List<String> success;
    public static final byte SUCCESS_FIELD_ID = 0;

    private static final TField successField = new TField("success", TType.LIST, SUCCESS_FIELD_ID);

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true)
        {
            TField field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == SUCCESS_FIELD_ID && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // For a header count of 3 the list is created with capacity 3 and three readString
                // calls follow; the loop relies on that count.
                success = new ArrayList<String>(list.size);
                for (int i = 0; i < list.size; i++) {
                    String _elem;
                    _elem = iprot.readString();
                    success.add(_elem);
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("getAvailableExplorers_result");
        oprot.writeStructBegin(struct);

        // A null list is left out, while an empty list is sent with count 0, so a reader gets null
        // in the first case and an empty list in the second.
        if (this.success != null) {
            oprot.writeFieldBegin(successField);
            {
                oprot.writeListBegin(new TList(TType.STRING, this.success.size()));
                for (String _iter : this.success) {
                    oprot.writeString(_iter);
                }
                oprot.writeListEnd();
            }
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
