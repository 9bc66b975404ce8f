/*
 * Decodes a filter map (field 1) and a RegistrarListener (field 2) from a Thrift protocol.
 * ServiceFilterProcessor uses it to decode both removeServiceFilter and refresh calls, whose
 * arguments share this layout. read accepts fields in any order, stores those whose id and type
 * match, and skips all others. The class has no write.
 */
package app.discovery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

/**
 * Arguments for {@link ServiceFilterHandler#refresh}.
 */
public final class RemoveServiceFilterArgs implements Serializable {

    public RemoveServiceFilterArgs() { }

    /**
     * Stays null if the call omits field 1 or sends it with a type other than map.
     */
    public Map<String,String> filter;
    public static final byte FILTER_FIELD_ID = 1;
    public RegistrarListener callback;
    public static final byte CALLBACK_FIELD_ID = 2;

    private static final TField filterField = new TField("filter", TType.MAP, FILTER_FIELD_ID);
    private static final TField callbackField = new TField("callback", TType.STRUCT, CALLBACK_FIELD_ID);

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
                case FILTER_FIELD_ID:
                    if (field.type == TType.MAP) {
                        TMap map = iprot.readMapBegin();
                        // Sized at twice the entry count, so 4 entries start with capacity 8; a
                        // repeated key ends up holding the last value read.
                        this.filter = new HashMap<String,String>(2*map.size);
                        for (int i = 0; i < map.size; i++) {
                            String _key;
                            String _val;
                            _key = iprot.readString();
                            _val = iprot.readString();
                            this.filter.put(_key, _val);
                        }
                        iprot.readMapEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case CALLBACK_FIELD_ID:
                    if (field.type == TType.STRUCT) {
                        // The nested listener struct is decoded by RegistrarListener.read, which
                        // leaves the stream after its end.
                        this.callback = new RegistrarListener();
                        this.callback.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown field ids are consumed by type so the loop reaches the stop marker.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
