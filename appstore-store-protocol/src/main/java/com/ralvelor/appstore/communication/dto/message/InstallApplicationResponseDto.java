/*
 * Reports the installed and available applications after an install request, the card's remaining
 * free memory and the issuer logo. The free memory is a primitive int, so -1 stands for unset, and
 * hasFreeMemoryInBytes compares against it. The lists and logo are references and count as present
 * when non-null.
 */
package com.ralvelor.appstore.communication.dto.message;

import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;

import java.util.List;

/**
 * The card's applications after an install request. Converted from a message, an absent list is
 * empty and an absent logo URL null. An absent free memory size is -1; the empty instance's lists
 * are null.
 */
public class InstallApplicationResponseDto {

    /**
     * Sentinel for unset free memory; a real free size of -1 could not be told apart from it.
     */
    private static final int FREE_MEMORY_NOT_SET = -1;

    private final List<ApprovedApplicationDto> installedApplications;
    private final List<ApprovedApplicationDto> availableApplications;
    private final int freeMemoryInBytes;
    private final String cardIssuerLogoUrl;

    private InstallApplicationResponseDto(List<ApprovedApplicationDto> installedApplications,
            List<ApprovedApplicationDto> availableApplications, int freeMemoryInBytes, String cardIssuerLogoUrl) {
        this.installedApplications = installedApplications;
        this.availableApplications = availableApplications;
        this.freeMemoryInBytes = freeMemoryInBytes;
        this.cardIssuerLogoUrl = cardIssuerLogoUrl;
    }

    /**
     * Takes values as given with no checks; passing -1 as free memory makes hasFreeMemoryInBytes
     * report it as absent.
     */
    public static InstallApplicationResponseDto newInstance(List<ApprovedApplicationDto> installedApplications,
            List<ApprovedApplicationDto> availableApplications, int freeMemoryInBytes, String cardIssuerLogoUrl) {
        return new InstallApplicationResponseDto(installedApplications, availableApplications, freeMemoryInBytes,
                cardIssuerLogoUrl);
    }

    /**
     * Carries nothing; the reply to a request that failed.
     */
    public static InstallApplicationResponseDto newEmptyInstance() {
        // Both lists and the logo are null and free memory is the sentinel, so every has method
        // returns false.
        return new InstallApplicationResponseDto(null, null, FREE_MEMORY_NOT_SET, null);
    }

    public List<ApprovedApplicationDto> getInstalledApplications() {
        return installedApplications;
    }

    public boolean hasInstalledApplications() {
        return installedApplications != null;
    }

    public List<ApprovedApplicationDto> getAvailableApplications() {
        return availableApplications;
    }

    public boolean hasAvailableApplications() {
        return availableApplications != null;
    }

    public int getFreeMemoryInBytes() {
        return freeMemoryInBytes;
    }

    /**
     * False only for exactly -1; any other value, 0 included, counts as set.
     */
    public boolean hasFreeMemoryInBytes() {
        return freeMemoryInBytes != FREE_MEMORY_NOT_SET;
    }

    public String getCardIssuerLogoUrl() {
        return cardIssuerLogoUrl;
    }

    public boolean hasCardIssuerLogoUrl() {
        return cardIssuerLogoUrl != null;
    }

    @Override
    public String toString() {
        return "InstallApplicationResponseDto{installedApplications=" + installedApplications
                + ", availableApplications=" + availableApplications + ", freeMemoryInBytes=" + freeMemoryInBytes
                + ", cardIssuerLogoUrl='" + cardIssuerLogoUrl + '\'' + '}';
    }
}
