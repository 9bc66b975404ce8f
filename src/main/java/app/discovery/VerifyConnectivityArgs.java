/*
 * Carries the argument of verifyConnectivity, a list of DeviceInfo structs, both ways over a
 * Thrift protocol. write emits the list as field 1 only when it is set, each element through
 * DeviceInfo's own write. read rebuilds the list element by element through DeviceInfo's read and
 * skips any other field.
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
 * Arguments of verifyConnectivity: the devices as field 1.
 */
public final class VerifyConnectivityArgs implements Serializable {
    public List<DeviceInfo> devices;
    /**
     * Only write uses this descriptor; its id 1 and LIST type are what read accepts for the device
     * list.
     */
    private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 1);

    public VerifyConnectivityArgs() {
    }

    public VerifyConnectivityArgs(List<DeviceInfo> devices) {
        this.devices = devices;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // A header of 2 makes two DeviceInfo objects, each filled from the stream in
                // order; a header of 0 gives an empty, non-null list.
                this.devices = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    DeviceInfo elem = new DeviceInfo();
                    elem.read(iprot);
                    this.devices.add(elem);
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("verifyConnectivity_args"));
        if (this.devices != null) {
            oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
            // The header gives element type STRUCT and the count, so a reader knows how many
            // structs to read.
            oprot.writeListBegin(new TList(TType.STRUCT, this.devices.size()));
            for (DeviceInfo elem : this.devices) {
                elem.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
