/*
 * Carries the arguments of setDiscoverable both ways over a Thrift protocol. write always emits
 * the bool and the i32, since primitives cannot be null, and emits the string list only when it is
 * set. read matches each field by id and wire type and skips anything else. A field missing on
 * read leaves the primitive at its Java default, or the list null.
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
 * Arguments of setDiscoverable: the flag, the interval in ms and the explorer ids as fields 1 to 3.
 */
public final class SetDiscoverableArgs implements Serializable {
    public boolean discoverable;
    public int mode;
    public List<String> explorerIds;
    /**
     * These descriptors are for write; ids 1 to 3 and their types must stay in step with the
     * branches in read.
     */
    private static final TField DISCOVERABLE_FIELD_DESC = new TField("discoverable", TType.BOOL, (short) 1);
    private static final TField MODE_FIELD_DESC = new TField("mode", TType.I32, (short) 2);
    private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 3);

    public SetDiscoverableArgs() {
    }

    public SetDiscoverableArgs(boolean discoverable, int mode, List<String> explorerIds) {
        this.discoverable = discoverable;
        this.mode = mode;
        this.explorerIds = explorerIds;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.BOOL) {
                // Both primitive branches assign only when their field arrives, so reading into a
                // reused instance keeps the earlier value for any missing field.
                this.discoverable = iprot.readBool();
            } else if (field.id == 2 && field.type == TType.I32) {
                this.mode = iprot.readI32();
            } else if (field.id == 3 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // The list is sized from its header: a header of 2 reads two strings in order, and
                // a header of 0 gives an empty list rather than null.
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
        oprot.writeStructBegin(new TStruct("setDiscoverable_args"));
        oprot.writeFieldBegin(DISCOVERABLE_FIELD_DESC);
        oprot.writeBool(this.discoverable);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(MODE_FIELD_DESC);
        oprot.writeI32(this.mode);
        oprot.writeFieldEnd();
        // A null list is left off the wire and reads back as null, while an empty list is written
        // with a header of 0.
        if (this.explorerIds != null) {
            oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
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
