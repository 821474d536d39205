/*
 * JPA entity that points at a key held in a key store by its alias, with the key's number, version
 * and type. Hibernate fills it through the package-private constructor and setters, so other code
 * only reads it through the public getters. Mapping uses property access because @Id sits on the
 * getter, and equality rests on name, key number and version only.
 */
package com.ralvelor.appstore.entity;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;

/**
 * Names a key kept in the key store (the name is its alias there), with its number on the card,
 * its version and its type. The key itself never enters the database.
 */
@javax.persistence.Entity
public class KeyReference implements Entity {

    private Long id;

    private String name;

    private int keyNo;

    private byte keyVersion;

    private KeyTypeEnum keyType;

    KeyReference() {
        // for hibernate
    }

    @Id
    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public int getKeyNo() {
        return keyNo;
    }

    void setKeyNo(int keyNo) {
        this.keyNo = keyNo;
    }

    /**
     * The byte version is stored in a two-byte integer column, which holds the whole signed byte
     * range of -128 to 127.
     */
    @Column(columnDefinition = "int2")
    public byte getKeyVersion() {
        return keyVersion;
    }

    void setKeyVersion(byte keyVersion) {
        this.keyVersion = keyVersion;
    }

    @Enumerated(EnumType.STRING)
    public KeyTypeEnum getKeyType() {
        return keyType;
    }

    void setKeyType(KeyTypeEnum keyType) {
        this.keyType = keyType;
    }

    /**
     * Two references with the same name, number and version are equal even when their ids or key
     * types differ. Leaving out the id lets an unsaved instance equal its persisted copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeyReference that = (KeyReference) o;
        return getKeyNo() == that.getKeyNo() && getKeyVersion() == that.getKeyVersion() &&
                Objects.equals(getName(), that.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), getKeyNo(), getKeyVersion());
    }

    @Override
    public String toString() {
        return "KeyReference{id=" + id + ", name=" + name + ", keyNo=" + keyNo + ", keyVersion=" + keyVersion
                + ", keyType=" + keyType + '}';
    }
}
