package io.velradex.onpremise.agents.infra.json;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonSubTypes;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Base of a small type hierarchy written with its type name ("car" or "truck") in "type"; the
 * name is a property of each subclass, so it is written even when the declared element type of a
 * list is lost.
 */
@Data
@NoArgsConstructor
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = Car.class, name = "car"),
        @JsonSubTypes.Type(value = Truck.class, name = "truck")})
abstract class Vehicle {
    private String make;
    private String model;

    // Only for subclass constructors. Reading JSON goes through the no-argument constructor from
    // @NoArgsConstructor.
    Vehicle(String make, String model) {
        this.make = make;
        this.model = model;
    }

    // Jackson reads this getter to write "type", so each result must match a name in @JsonSubTypes
    // above.
    public abstract String getType();
}
