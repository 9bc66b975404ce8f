/*
 * Decodes the arguments of remoteServicesFound from a Thrift protocol; it has no write. Each field
 * is taken only when its id and wire type match. The device and each listed service are read by
 * their own struct readers, and anything else is skipped.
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
import org.apache.thrift.protocol.TType;

/**
 * Arguments of remoteServicesFound: the device, its services and the explorer id as fields 1 to 3.
 */
public final class RemoteServicesFoundArgs implements Serializable {
    /**
     * Each of these stays null when its field is absent or arrives with a different wire type.
     */
    public DeviceInfo deviceInfo;
    public List<ServiceInfo> services;
    public String explorerId;

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                this.deviceInfo = new DeviceInfo();
                this.deviceInfo.read(iprot);
            } else if (field.id == 2 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                this.services = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    ServiceInfo elem = new ServiceInfo();
                    elem.read(iprot);
                    this.services.add(elem);
                }
                iprot.readListEnd();
            } else if (field.id == 3 && field.type == TType.STRING) {
                this.explorerId = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }
}
