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

/**
 * Arguments of setDiscoverable: the flag, the interval in ms and the explorer ids as fields 1 to 3.
 */
public final class SetDiscoverableArgs implements Serializable {
    public boolean discoverable;
    public int mode;
    public List<String> explorerIds;
    private static final TField DISCOVERABLE_FIELD_DESC = new TField("discoverable", (byte) 2, (short) 1);
    private static final TField MODE_FIELD_DESC = new TField("mode", (byte) 8, (short) 2);
    private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", (byte) 15, (short) 3);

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
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == 2) {
                this.discoverable = iprot.readBool();
            } else if (field.id == 2 && field.type == 8) {
                this.mode = iprot.readI32();
            } else if (field.id == 3 && field.type == 15) {
                TList list = iprot.readListBegin();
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
        if (this.explorerIds != null) {
            oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
            oprot.writeListBegin(new TList((byte) 11, this.explorerIds.size()));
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
