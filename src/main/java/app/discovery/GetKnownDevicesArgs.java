/*
 * Carries an optional DiscoveryFilter as the argument of a known-devices query and converts it to
 * and from a Thrift protocol. write emits field 1 only when a filter is set, and read creates a
 * new filter only when such a field arrives, so a null filter comes back as null.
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
 * Arguments of getKnownDevices: the filter as field 1.
 */
public final class GetKnownDevicesArgs implements Serializable {
    /**
     * Null stands for no filter on the wire; read replaces any earlier value with a fresh
     * instance.
     */
    public DiscoveryFilter filter;
    private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 1);

    public GetKnownDevicesArgs() {
    }

    public GetKnownDevicesArgs(DiscoveryFilter filter) {
        this.filter = filter;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                this.filter = new DiscoveryFilter();
                // The nested filter reads its own struct, starting from the begin marker that
                // follows the field header just consumed.
                this.filter.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getKnownDevices_args"));
        if (this.filter != null) {
            oprot.writeFieldBegin(FILTER_FIELD_DESC);
            this.filter.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
