/*
 * Vehicle subclass used by JSON tests; it adds a payload capacity, reports the type name "truck",
 * and its equality includes the inherited make and model.
 */
package io.velradex.onpremise.agents.infra.json;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
class Truck extends Vehicle {
    private double payloadCapacity;

    Truck(String make, String model, double payloadCapacity) {
        super(make, model);
        this.payloadCapacity = payloadCapacity;
    }

    @Override
    public String getType() {
        return "truck";
    }
}
