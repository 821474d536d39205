/*
 * Persists dedicated slots per card issuer. It reports a byte quota, lists an issuer's slots,
 * finds the highest DAM slot number in use, looks up and releases the slot for an application, and
 * finds reusable slots by size.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.DedicatedSlot;
import com.ralvelor.appstore.entity.dto.DedicatedSlotDto;

import java.util.List;
import java.util.Optional;

public interface DedicatedSlotRepository extends Repository<DedicatedSlot> {
    /**
     * The quota is expressed in bytes and returned as an int.
     */
    int getQuotaLimitOfDedicatedSlotsInBytes(final CardIssuer cardIssuer);

    List<DedicatedSlotDto> getDedicatedSlots(final CardIssuer cardIssuer);

    /**
     * Find maximal id of DAM slot, used by given {@link CardIssuer}.
     */
    int getMaximalDamSlotNo(final CardIssuer cardIssuer);

    DedicatedSlot getDedicatedSlot(final CardIssuer cardIssuer, final Application application);

    void releaseDedicatedSlot(final CardIssuer cardIssuer, final Application application);

    List<Integer> getSizesOfReusableSlots(final CardIssuer cardIssuer);

    /**
     * A size taken from getSizesOfReusableSlots can be passed here; an empty Optional means no
     * reusable slot of that size exists.
     */
    Optional<DedicatedSlot> getReusableDedicatedSlot(final CardIssuer cardIssuer, final int size);
}
