/*
 * Writes the exchangeDeviceServices reply, whose return value travels as field 0 following the
 * Thrift convention for results. The field is written only when success is non-null.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Result of exchangeDeviceServices; the service list travels as field 0.
 */
public final class ExchangeDeviceServicesResult implements Serializable {
    public DeviceServiceList success;
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("exchangeDeviceServices_result"));
        // When success is null, the struct written holds only the STOP marker.
        if (this.success != null) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            this.success.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
