/*
 * Looks administrators up by username and lists every administrator.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.entity.Administrator;

import java.util.List;

public interface AdministratorRepository extends UsernameRepository<Administrator> {
    List<Administrator> getAll();
}
