/*
 * Carries the arguments of registerService to and from a Thrift protocol. write emits the service
 * description and the id list only when each is set, then the STOP marker. read fills the same two
 * fields back by id and wire type, using ServiceInfo's own read and write for field 1. A field
 * left off the wire stays null after read.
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
 * Arguments of registerService: the service description as field 1 and the explorer ids as field 2.
 */
public final class RegisterServiceArgs implements Serializable {
    public ServiceInfo sd;
    public List<String> explorerIds;
    /**
     * Only write uses these descriptors; their ids and types must match the checks in read, or a
     * written struct would come back with those fields skipped.
     */
    private static final TField SD_FIELD_DESC = new TField("sd", TType.STRUCT, (short) 1);
    private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 2);

    public RegisterServiceArgs() {
    }

    public RegisterServiceArgs(ServiceInfo sd, List<String> explorerIds) {
        this.sd = sd;
        this.explorerIds = explorerIds;
    }

    /**
     * A field is taken only when both its id and its wire type match. A field 1 that arrives as a
     * list, for example, falls to the skip branch and leaves sd unchanged.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                this.sd = new ServiceInfo();
                this.sd.read(iprot);
            } else if (field.id == 2 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // The list is sized from its header, so a header of 3 gives three strings read in
                // order, and a header of 0 gives an empty list rather than null.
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
        oprot.writeStructBegin(new TStruct("registerService_args"));
        if (this.sd != null) {
            oprot.writeFieldBegin(SD_FIELD_DESC);
            this.sd.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.explorerIds != null) {
            oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
            // The header records element type STRING and the count from size(), which tells read
            // how many strings follow.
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
