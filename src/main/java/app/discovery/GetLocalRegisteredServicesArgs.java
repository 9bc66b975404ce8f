/*
 * Handles the empty argument struct of a request for locally registered services. write emits only
 * the struct markers around a STOP, and read skips any field it meets until STOP.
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
 * Arguments of getLocalRegisteredServices; it has no fields.
 */
public final class GetLocalRegisteredServicesArgs implements Serializable {
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else {
                // Skipping each field by its type lets an incoming struct with extra fields still
                // be consumed whole.
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getLocalRegisteredServices_args"));
        // The STOP marker is written even with no fields, because read loops until it sees one.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
