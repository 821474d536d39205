/*
 * Persists queued email entries and fetches the oldest one, returning an empty Optional when no
 * entry exists.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.entity.SendEmailQueueEntry;

import java.util.Optional;

public interface SendEmailQueueEntryRepository extends Repository<SendEmailQueueEntry> {
    Optional<SendEmailQueueEntry> getOldestEntry();
}
