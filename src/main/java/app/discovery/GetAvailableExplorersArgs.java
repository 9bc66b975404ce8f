/*
 * Empty argument struct of getAvailableExplorers: write sends only the stop marker, and read
 * discards any fields it meets until that marker, so extra fields from a sender do not break
 * decoding.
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
 * Arguments of the getAvailableExplorers call.
 */
public final class GetAvailableExplorersArgs implements Serializable {

    public GetAvailableExplorersArgs() { }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true)
        {
            TField field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            TProtocolUtil.skip(iprot, field.type);
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * The struct name is handed to writeStructBegin; whether it reaches the wire depends on the
     * protocol in use.
     */
    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("getAvailableExplorers_args");
        oprot.writeStructBegin(struct);

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
