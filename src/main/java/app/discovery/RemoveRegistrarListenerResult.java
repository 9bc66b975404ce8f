/*
 * Empty reply body of removeRegistrarListener: write produces only the stop marker, and read
 * consumes and drops fields until it reaches that marker.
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
 * Result of the removeRegistrarListener call.
 */
public final class RemoveRegistrarListenerResult implements Serializable {

    public RemoveRegistrarListenerResult() { }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true) {
            TField field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            // Skipping by wire type steps over any field, nested structs and lists included, so
            // the loop stays aligned with the stream.
            TProtocolUtil.skip(iprot, field.type);
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("removeRegistrarListener_result");
        oprot.writeStructBegin(struct);

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
