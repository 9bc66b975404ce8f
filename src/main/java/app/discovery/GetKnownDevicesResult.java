/*
 * Transfers the list of DeviceInfo entries that answers a known-devices query. read takes the
 * element count from the list header and decodes that many nested structs. write emits a
 * STRUCT-typed header with the list size before encoding each entry, keeping the count and the
 * elements in step.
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
 * Result of getKnownDevices; the list travels as field 0.
 */
public final class GetKnownDevicesResult implements Serializable {
    /**
     * Null leaves field 0 out when writing; an empty list is still written as a header with size
     * zero.
     */
    public List<DeviceInfo> success;
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 0 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // The capacity comes from the header count: a list of 2 devices gives capacity 2,
                // and the loop reads two structs.
                this.success = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    DeviceInfo elem = new DeviceInfo();
                    elem.read(iprot);
                    this.success.add(elem);
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getKnownDevices_result"));
        if (this.success != null) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            // The size taken here must match the number of elements the loop writes, or a reader
            // would fall out of step with the stream.
            oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
            for (DeviceInfo elem : this.success) {
                elem.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
