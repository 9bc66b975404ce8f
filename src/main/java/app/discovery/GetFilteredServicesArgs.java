/*
 * Holds the DiscoveryFilter argument of the getFilteredServices call and moves it across a Thrift
 * protocol. read scans field headers until STOP, builds a new DiscoveryFilter only for field 1 of
 * struct type and skips the rest. write sends filter as field 1 when present and always ends with
 * the STOP marker.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetFilteredServicesArgs implements Serializable {
    public DiscoveryFilter filter;
    private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 1);

    public GetFilteredServicesArgs() {
    }

    public GetFilteredServicesArgs(DiscoveryFilter filter) {
        this.filter = filter;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id != 1 || field.type != TType.STRUCT) {
                TProtocolUtil.skip(iprot, field.type);
            } else {
                this.filter = new DiscoveryFilter();
                this.filter.read(iprot);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getFilteredServices_args"));
        // When filter is null the struct carries no fields, and a later read leaves filter null.
        if (this.filter != null) {
            oprot.writeFieldBegin(FILTER_FIELD_DESC);
            this.filter.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
