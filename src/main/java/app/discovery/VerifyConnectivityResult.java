/*
 * Empty result struct for verifyConnectivity, read by the client only to consume the reply: read
 * discards every field up to STOP, and write sends STOP alone.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class VerifyConnectivityResult implements Serializable {
    public void read(TProtocol prot) throws TException {
        prot.readStructBegin();
        while (true) {
            byte fieldType = prot.readFieldBegin().type;
            if (fieldType == TType.STOP) {
                prot.readStructEnd();
                return;
            } else {
                TProtocolUtil.skip(prot, fieldType);
                // readFieldEnd follows each skip so the protocol closes the field before the next
                // readFieldBegin.
                prot.readFieldEnd();
            }
        }
    }

    public void write(TProtocol prot) throws TException {
        prot.writeStructBegin(new TStruct("verifyConnectivity_result"));
        prot.writeFieldStop();
        prot.writeStructEnd();
    }
}
