/*
 * Reads one tenant's parameter value by name; the result is null when that tenant has no such
 * parameter.
 */
package com.eltavel.sdk.mapper.sys;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface SysParamMapper {
    @Select("SELECT `value` FROM sys_param WHERE name = #{name} AND tenant = #{tenant}")
    String selectByNameReturnValue(@Param("name") String name, @Param("tenant") String tenant);
}
