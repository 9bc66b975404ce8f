/*
 * Holds the cancelSearch explorer ids as Thrift field 1, a list of strings. write emits the field
 * only when the list is non-null, so a null list reaches the reader as an absent field. read
 * matches fields by id and type, never by name.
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
 * Arguments of cancelSearch: the explorer ids as field 1.
 */
public final class CancelSearchArgs implements Serializable {
    /**
     * read assigns this only when a matching field 1 arrives, so otherwise it stays null or keeps
     * its earlier value.
     */
    public List<String> explorerIds;
    private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 1);

    public CancelSearchArgs() {
    }

    public CancelSearchArgs(List<String> explorerIds) {
        this.explorerIds = explorerIds;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // Sized from the list header. For example, a header of size 3 gives an ArrayList
                // of capacity 3 that three readString calls fill.
                this.explorerIds = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    this.explorerIds.add(iprot.readString());
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("cancelSearch_args"));
        if (this.explorerIds != null) {
            oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
            // The header records STRING and the element count, and read uses that count as its
            // loop bound.
            oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
            for (String elem : this.explorerIds) {
                oprot.writeString(elem);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
