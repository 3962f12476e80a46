/*
 * Vehicle subclass used by JSON tests; it adds seating capacity and top speed, reports the type
 * name "car", and its equality includes the inherited fields.
 */
package io.velradex.onpremise.agents.infra.json;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
class Car extends Vehicle {
    private int seatingCapacity;
    private double topSpeed;

    Car(String make, String model, int seatingCapacity, double topSpeed) {
        super(make, model);
        this.seatingCapacity = seatingCapacity;
        this.topSpeed = topSpeed;
    }

    @Override
    public String getType() {
        return "car";
    }
}
