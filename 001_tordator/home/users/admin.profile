pchatd.password=changeme
pchatd.privlevel=superuser
pchatd.anonymous=false
pchatd.email=admin@localhost
pchatd.firstname=Server
pchatd.lastname=Admin
