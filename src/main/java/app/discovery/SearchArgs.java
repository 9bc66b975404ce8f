/*
 * Encodes and decodes the search arguments: a ServiceInfo as field 1 and a list of explorer id
 * strings as field 2. write emits each only when non-null, then the stop marker. read accepts the
 * fields in any order, decodes those whose id and type match and skips everything else. Unlike
 * SearchAllArgs there is no boolean, so no isSet tracking is needed.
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
 * Arguments of the search call.
 */
public final class SearchArgs implements Serializable {

    public SearchArgs() { }

    /**
     * Either argument may be null; write then leaves that field out.
     */
    public SearchArgs(
            ServiceInfo sd,
            List<String> explorerIds) {
        this();
        this.sd = sd;
        this.explorerIds = explorerIds;
    }

    public ServiceInfo sd;
    public static final byte SD_FIELD_ID = 1;
    public List<String> explorerIds;
    public static final byte EXPLORERIDS_FIELD_ID = 2;

    private static final TField sdField = new TField("sd", TType.STRUCT, SD_FIELD_ID);
    private static final TField explorerIdsField = new TField("explorerIds", TType.LIST, EXPLORERIDS_FIELD_ID);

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
                        this.sd = new ServiceInfo();
                        // ServiceInfo decodes its own nested struct, leaving the stream just after
                        // it.
                        this.sd.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case EXPLORERIDS_FIELD_ID:
                    if (field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // For a header count of 3 the list gets capacity 3 and three strings are
                        // read; a count of 0 leaves an empty list.
                        this.explorerIds = new ArrayList<String>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            String _elem;
                            _elem = iprot.readString();
                            this.explorerIds.add(_elem);
                        }
                        iprot.readListEnd();
                    } else {
                        // A field 2 sent with a non-list type is skipped, and explorerIds keeps
                        // its value.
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
        TStruct struct = new TStruct("search_args");
        oprot.writeStructBegin(struct);

        if (this.sd != null) {
            oprot.writeFieldBegin(sdField);
            this.sd.write(oprot);
            oprot.writeFieldEnd();
        }
        // An empty list is still written with count 0, while a null one is left out, so a reader
        // sees an empty list and null respectively.
        if (this.explorerIds != null) {
            oprot.writeFieldBegin(explorerIdsField);
            {
                oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
                for (String _iter : this.explorerIds) {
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
