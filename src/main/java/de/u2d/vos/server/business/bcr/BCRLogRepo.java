/*
 * Spring Data repository over recognition log entries keyed by a string id.
 */
package de.u2d.vos.server.business.bcr;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
interface BCRLogRepo extends CrudRepository<BCRLog, String> {

	long countByType(String type);
	
	/**
	 * A null parameter switches its condition off, and both date bounds are inclusive. Example: a
	 * null type, a dateFrom and a null dateTo return every entry at or after dateFrom.
	 */
	@Query("SELECT l FROM BCRLog l WHERE "
			+ "(:type IS NULL OR l.type = :type) AND "
			+ "(:dateFrom IS NULL OR l.date >= :dateFrom) AND "
			+ "(:dateTo IS NULL OR l.date <= :dateTo) ")
	List<BCRLog> getByTypeAndDates(@Param("type") String type, @Param("dateFrom") Date from, @Param("dateTo") Date to);
	
	/**
	 * Each distinct type once, in ascending order.
	 */
	@Query("SELECT DISTINCT l.type FROM BCRLog l ORDER BY l.type ASC")
	List<String> getAllTypes();
	
}
