/*
 * Checks how DedicatedSlotDao handles one issuer's dedicated slots. It sums their quota limits,
 * finds the highest DAM slot number and lists the slots with app name and logo URL. It also finds
 * an application's slot, and after a release it treats the freed slot as reusable, matched by
 * exact size. A second issuer with no slots covers the empty cases.
 */
package com.ralvelor.appstore.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.DedicatedSlot;
import com.ralvelor.appstore.entity.dto.DedicatedSlotDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DedicatedSlotDaoTest extends AbstractDaoTest {

    /**
     * Persists a slot directly; a null application stands for a free slot.
     */
    private void slot(CardIssuer cardIssuer, int damSlotNo, int quotaLimit, Application application) {
        entityManager.persist(DedicatedSlot.builder().cardIssuer(cardIssuer).damSlotNo(damSlotNo)
                .quotaLimit(quotaLimit).application(application).build());
    }

    @Test
    public void slotsAreSummedNumberedListedAndReleasedForReuse() {
        CardIssuer cardIssuer = cardIssuer("issuer", true, true);
        CardIssuer withoutSlots = cardIssuer("empty", true, true);
        Application first = applicationProvider("first", true, true).getApplication();
        Application second = applicationProvider("second", true, true).getApplication();
        slot(cardIssuer, 1, 512, first);
        slot(cardIssuer, 2, 1024, second);
        // Slot 3 has no application, so before any release it is the only reusable slot.
        slot(cardIssuer, 3, 256, null);
        commit();
        DedicatedSlotDao dedicatedSlotDao = new DedicatedSlotDao(domainQueryFactory);

        // 512 + 1024 + 256 = 1792.
        assertEquals(1792, dedicatedSlotDao.getQuotaLimitOfDedicatedSlotsInBytes(cardIssuer));
        // An issuer without slots gives 0 here, not null or an exception.
        assertEquals(0, dedicatedSlotDao.getQuotaLimitOfDedicatedSlotsInBytes(withoutSlots));
        assertEquals(3, dedicatedSlotDao.getMaximalDamSlotNo(cardIssuer));
        // With no slots the highest number is 0, so a caller adding 1 would start at slot 1.
        assertEquals(0, dedicatedSlotDao.getMaximalDamSlotNo(withoutSlots));
        List<DedicatedSlotDto> slots = dedicatedSlotDao.getDedicatedSlots(cardIssuer);
        assertEquals("first app", slots.get(0).getAppName());
        // The image URL is built from the application id; a slot without an application has a null
        // URL.
        assertEquals("/rest/applications/" + first.getId() + "/logo", slots.get(0).getImageUrl());
        assertFalse(slots.get(0).isReusable());
        assertTrue(slots.get(2).isReusable());
        assertNull(slots.get(2).getImageUrl());
        assertEquals(2, dedicatedSlotDao.getDedicatedSlot(cardIssuer, second).getDamSlotNo());
        assertEquals(Collections.singletonList(256), dedicatedSlotDao.getSizesOfReusableSlots(cardIssuer));

        // Releasing detaches the second application from slot 2, so that slot of 1024 bytes
        // becomes reusable.
        dedicatedSlotDao.releaseDedicatedSlot(cardIssuer, second);

        // The reusable sizes come back smallest first.
        assertEquals(Arrays.asList(256, 1024), dedicatedSlotDao.getSizesOfReusableSlots(cardIssuer));
        assertEquals(2, dedicatedSlotDao.getReusableDedicatedSlot(cardIssuer, 1024).get().getDamSlotNo());
        // Neither 256 nor 1024 is returned for a request of 512, so a reusable slot must match the
        // size exactly, not just be large enough.
        assertFalse(dedicatedSlotDao.getReusableDedicatedSlot(cardIssuer, 512).isPresent());
    }
}
