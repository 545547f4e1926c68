package ru.taltavia.faktura.jur.api.model;

import java.io.Serializable;

/**
 * Server build info from actuator/info: the units the test screen shows.
 */
public class ServerInfo implements Serializable {
    public String southUnit;
    public String northUnit;
}
