-- Schema of route "hmp": the table of entities used by import/export templates.
-- TemplateUtil.getRelTplId reads the template id (fid) of every row whose entity (frentityid) is a given form id.
CREATE TABLE IF NOT EXISTS T_HIES_DIAETPLENTITY (
    fid BIGINT NOT NULL,
    frentityid VARCHAR(100) NOT NULL
);
