/*
 * Holds the deregisterService argument sd, a ServiceInfo, as Thrift field 1. write includes it
 * only when it is set. read allocates a fresh ServiceInfo, delegates the nested bytes to its read,
 * and then ends the field.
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
 * Arguments of deregisterService: the service description as field 1.
 */
public final class DeregisterServiceArgs implements Serializable {
    /**
     * Assigned only by the constructor or by a matching field 1 in read, so an absent field leaves
     * it null or unchanged.
     */
    public ServiceInfo sd;
    private static final TField SD_FIELD_DESC = new TField("sd", TType.STRUCT, (short) 1);

    public DeregisterServiceArgs() {
    }

    public DeregisterServiceArgs(ServiceInfo sd) {
        this.sd = sd;
    }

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
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("deregisterService_args"));
        // When sd is null the struct holds only a STOP, so the reader leaves sd unset.
        if (this.sd != null) {
            oprot.writeFieldBegin(SD_FIELD_DESC);
            this.sd.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
