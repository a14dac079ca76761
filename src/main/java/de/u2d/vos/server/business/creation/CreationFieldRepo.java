/*
 * Spring Data repository for assignments; its derived queries navigate the embedded key, loading
 * by creation id and deleting by field.
 */
package de.u2d.vos.server.business.creation;

import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CreationFieldRepo extends CrudRepository<CreationField, CreationFieldId> {

    public List<CreationField> getAllByIdCreationId(Integer creationId);

    public Long deleteByIdField(Field f);

}
