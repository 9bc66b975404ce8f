/*
 * Encodes and decodes the searchAll arguments: a ServiceInfo as field 1, a list of explorer id
 * strings as field 2 and an accountOnly flag as field 3. write emits sd and explorerIds only when
 * non-null, but always emits accountOnly. read takes fields in any order, fills those whose id and
 * type match and skips the rest. A one-slot isSet array marks whether accountOnly was given a
 * value, since a primitive boolean has no null.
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
 * Arguments of the searchAll call.
 */
public final class SearchAllArgs implements Serializable {

    public SearchAllArgs() { }

    /**
     * Marks accountOnly as set because the caller supplied it, even when the value is false.
     */
    public SearchAllArgs(
            ServiceInfo sd,
            List<String> explorerIds,
            boolean accountOnly) {
        this();
        this.sd = sd;
        this.explorerIds = explorerIds;
        this.accountOnly = accountOnly;
        isSet[0] = true;
    }

    public ServiceInfo sd;
    public static final byte SD_FIELD_ID = 1;
    public List<String> explorerIds;
    public static final byte EXPLORERIDS_FIELD_ID = 2;
    public boolean accountOnly;
    public static final byte ACCOUNTONLY_FIELD_ID = 3;

    /**
     * Slot 0 belongs to accountOnly. It starts false on a new instance and becomes true in the
     * full constructor, or when read meets field 3 as a bool.
     */
    private boolean[] isSet = new boolean[1];

    private static final TField sdField = new TField("sd", TType.STRUCT, SD_FIELD_ID);
    private static final TField explorerIdsField = new TField("explorerIds", TType.LIST, EXPLORERIDS_FIELD_ID);
    private static final TField accountOnlyField = new TField("accountOnly", TType.BOOL, ACCOUNTONLY_FIELD_ID);

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true)
        {
            TField field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id)
            {
                case SD_FIELD_ID:
                    if (field.type == TType.STRUCT) {
                        // ServiceInfo decodes its own nested struct from the same protocol.
                        this.sd = new ServiceInfo();
                        this.sd.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case EXPLORERIDS_FIELD_ID:
                    if (field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // list.size is the element count from the header, used as the initial
                        // capacity and as the loop bound. A count of 0 gives an empty list, not
                        // null.
                        this.explorerIds = new ArrayList<String>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            String _elem;
                            _elem = iprot.readString();
                            this.explorerIds.add(_elem);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case ACCOUNTONLY_FIELD_ID:
                    if (field.type == TType.BOOL) {
                        // Only a bool-typed field 3 sets the flag; if field 3 is absent,
                        // accountOnly and isSet[0] both stay false.
                        this.accountOnly = iprot.readBool();
                        isSet[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("searchAll_args");
        oprot.writeStructBegin(struct);

        if (this.sd != null) {
            oprot.writeFieldBegin(sdField);
            this.sd.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.explorerIds != null) {
            oprot.writeFieldBegin(explorerIdsField);
            {
                // The list header carries element type STRING and the count, so two ids produce a
                // header with count 2 followed by two strings.
                oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
                for (String _iter : this.explorerIds) {
                    oprot.writeString(_iter);
                }
                oprot.writeListEnd();
            }
            oprot.writeFieldEnd();
        }
        // Written with no isSet check, so an instance built by the empty constructor still sends
        // accountOnly as false.
        oprot.writeFieldBegin(accountOnlyField);
        oprot.writeBool(this.accountOnly);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
