/*
 * Carries the DeviceInfo list returned by getDevicesAndAllExplorerRoutes as field 0 of a Thrift
 * result struct. read rebuilds the list from the stream, one DeviceInfo per declared element.
 * write emits a list header with struct elements, followed by each entry in order. A null list is
 * omitted entirely.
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

public final class GetDevicesAndAllExplorerRoutesResult implements Serializable {
    public List<DeviceInfo> devices;
    /**
     * The wire name stays success even though the Java field is devices; readers match this field
     * on id 0 and type LIST, not on the name.
     */
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id != 0 || field.type != TType.LIST) {
                TProtocolUtil.skip(iprot, field.type);
            } else {
                TList _list = iprot.readListBegin();
                // The list is sized from the count in the list header; for example, a header of
                // size 3 yields exactly three DeviceInfo reads. The element type carried in the
                // header is not checked here.
                this.devices = new ArrayList<>(_list.size);
                for (int i = 0; i < _list.size; i++) {
                    DeviceInfo _elem = new DeviceInfo();
                    _elem.read(iprot);
                    this.devices.add(_elem);
                }
                iprot.readListEnd();
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("getDevicesAndAllExplorerRoutes_result"));
        if (this.devices != null) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            // The header count comes from devices.size(), so an empty list is still written, with
            // size 0. Each element must be non-null, because write is called on every one.
            oprot.writeListBegin(new TList(TType.STRUCT, this.devices.size()));
            for (DeviceInfo _iter : this.devices) {
                _iter.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
