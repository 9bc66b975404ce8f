/*
 * Decodes the argument struct of a data-exporter lookup, taking the string under field id 1 and
 * skipping all other fields until the STOP marker.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of getDataExporterFor: the id as field 1.
 */
public final class GetDataExporterForArgs implements Serializable {
    /**
     * Remains null if the peer sends no field 1, or sends it with a type other than STRING.
     */
    public String id;

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.STRING) {
                this.id = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            // Each field, whether kept or skipped, is closed with readFieldEnd before the next
            // header is read.
            iprot.readFieldEnd();
        }
    }
}
