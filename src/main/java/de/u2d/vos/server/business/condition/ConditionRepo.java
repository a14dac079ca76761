/*
 * Plain Spring Data CRUD store for Condition rows keyed by Integer id.
 */
package de.u2d.vos.server.business.condition;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConditionRepo extends CrudRepository<Condition, Integer> {

}
