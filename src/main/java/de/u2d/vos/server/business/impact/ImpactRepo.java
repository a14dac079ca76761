/*
 * This is a Spring Data CRUD repository for Impact entities, keyed by their integer id.
 */
package de.u2d.vos.server.business.impact;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ImpactRepo extends CrudRepository<Impact, Integer> {}
