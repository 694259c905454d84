/*
 * Marks models that can belong to a Project, null when unassigned.
 */
package com.bralador.configapp.domain.models.database

interface ProjectHolder {

    var project: Project?
}
