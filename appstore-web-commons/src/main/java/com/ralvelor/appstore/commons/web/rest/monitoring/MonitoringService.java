/*
 * Gathers the data behind the monitoring endpoints: readiness checks, build metadata and JVM
 * status. Readiness runs a native SQL query through an EntityManager fetched at call time. On
 * request it also drives the nfclib DESFire code against an in-memory APDU handler that answers
 * one command only. Each check records a failure by appending the exception message to a shared
 * list instead of throwing, so the caller sees every failed check at once.
 */
package com.ralvelor.appstore.commons.web.rest.monitoring;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.ralvelor.nfclib.LibraryManager;
import com.ralvelor.nfclib.ProtocolDetails;
import com.ralvelor.nfclib.desfire.DESFireEV1;
import com.ralvelor.nfclib.desfire.DESFireFactory;
import com.ralvelor.nfclib.desfire.IDESFireEV1;
import com.ralvelor.nfclib.sysinterfaces.IApduHandler;
import com.ralvelor.nfclib.sysinterfaces.IReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class MonitoringService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitoringService.class);

    /**
     * The only request byte the simulated card answers; the handler below compares incoming
     * commands against it.
     */
    private static final byte DESFIRE_FREE_MEM_FIRST_BYTE = (byte) 0x6e;

    /**
     * A Provider rather than an EntityManager, so this singleton fetches one on each check instead
     * of holding one.
     */
    private final Provider<EntityManager> entityManagerProvider;

    private final String version;
    private final String buildNumber;
    private final String buildTime;

    private final VirtualMachineMonitor virtualMachineMonitor;

    /**
     * @param version build version
     * @param buildNumber build number
     * @param buildTime build time
     */
    @Inject
    public MonitoringService(
            Provider<EntityManager> entityManagerProvider,
            @Named("version") String version,
            @Named("buildNumber") String buildNumber,
            @Named("buildTime") String buildTime) {
        this.entityManagerProvider = entityManagerProvider;
        this.version = version;
        this.buildNumber = buildNumber;
        this.buildTime = buildTime;
        // Created once; since the service is a singleton, all JVM status reads share this monitor.
        virtualMachineMonitor = new VirtualMachineMonitor();
    }

    /**
     * @return a list of error messages. If the list is empty the service is ready.
     */
    public List<String> ready(boolean performNfcLibCheck) {
        // The database check runs first, so its message precedes any card library message.
        List<String> errorMessages = new ArrayList<>();
        testDBConnection(errorMessages);
        if (performNfcLibCheck) {
            testNfcLib(errorMessages);
        }
        return errorMessages;
    }

    private void testDBConnection(List<String> errorMessages) {
        LOGGER.debug("Testing database connection.");
        try {
            // SELECT 1 reads no table, so success shows only that a connection can be obtained and
            // a query run.
            Query query = entityManagerProvider.get().createNativeQuery("SELECT 1");
            query.getSingleResult();
            LOGGER.debug("Test of database connection successful");
        } catch (Exception e) {
            LOGGER.error("Test of database connection failed", e);
            // A null message still adds an entry, so the list becomes non-empty and readiness
            // fails.
            errorMessages.add(e.getMessage());
        }
    }

    /**
     * Test of the nfclib card library against a simulated DESFire card.
     */
    private void testNfcLib(List<String> errorMessages) {
        LOGGER.debug("Test of nfclib card library");
        // Built anew on each call and wired only to the simulated handler below.
        LibraryManager libraryManager = new LibraryManager();
        libraryManager.setApduHandler(new IApduHandler() {
            @Override
            public byte[] apduExchange(byte[] bytes) throws IOException {
                // Only a one-byte request equal to that command gets an answer, two fixed bytes;
                // any other request throws and fails the test.
                if (bytes.length == 1 && bytes[0] == DESFIRE_FREE_MEM_FIRST_BYTE) {
                    return new byte[]{0, 32};
                } else {
                    throw new RuntimeException();
                }
            }

            @Override
            public IReader getReader() {
                // No reader exists in this simulation, so any library path that asks for one fails
                // the test.
                throw new UnsupportedOperationException();
            }
        });
        try {
            ProtocolDetails protocolDetails = new ProtocolDetails();
            IDESFireEV1 desFireCard = DESFireFactory.getInstance().getDESFire(libraryManager.getSupportModules(), protocolDetails);
            desFireCard.setCommandSet(DESFireEV1.CommandSet.Native);

            // The one call whose request the handler answers; success means the library built and
            // parsed that exchange without error.
            desFireCard.getFreeMem();
            LOGGER.debug("Test of nfclib card library successful");
        } catch (Throwable e) {
            LOGGER.debug("nfclib card library test failed", e);
            errorMessages.add(e.getMessage());
        }
    }

    public String getVersion() {
        return version;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * @return a map containing version, build number and build time as strings
     */
    public Map<String, Object> getSummary() {
        // A new map on each call, so callers may change it without affecting the service; capacity
        // 4 holds the three entries without a resize.
        Map<String, Object> result = new HashMap<>(4);
        result.put("version", version);
        result.put("buildNumber", buildNumber);
        result.put("buildTime", buildTime);
        return result;
    }

    /**
     * Asks the shared monitor for fresh information on each call.
     */
    public VirtualMachineMonitor.Info getJvmStatus() {
        return virtualMachineMonitor.getInfo();
    }
}
