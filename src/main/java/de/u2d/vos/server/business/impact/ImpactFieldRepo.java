/*
 * This is a Spring Data repository for ImpactField rows keyed by ImpactFieldId. Its derived
 * queries look up rows by the key's impact or by either time-tracking source field, and delete
 * rows by the key's field.
 */
package de.u2d.vos.server.business.impact;

import de.u2d.vos.server.business.field.Field;

import java.util.Collection;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ImpactFieldRepo extends CrudRepository<ImpactField, ImpactFieldId> {
    Collection<ImpactField> findByIdImpact(Impact impact);
    Collection<ImpactField> findByTimeTrack1(Field field);
    Collection<ImpactField> findByTimeTrack2(Field field);
    Long deleteByIdField(Field field);
}
